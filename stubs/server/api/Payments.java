// Stand-in API server's handlers for the payments commands (see ApiServer).
package api;

class Payments {

    static void register(ApiServer s) {
    }
}
