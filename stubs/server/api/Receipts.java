// Stand-in API server's handlers for the receipts commands (see ApiServer).
package api;

class Receipts {

    static void register(ApiServer s) {
    }
}
