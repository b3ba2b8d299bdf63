// Stand-in API server's handlers for the taxes commands (see ApiServer).
package api;

class Taxes {

    static void register(ApiServer s) {
    }
}
