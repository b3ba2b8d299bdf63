// Stand-in API server's handlers for the accounts commands (see ApiServer).
package api;

class Accounts {

    static void register(ApiServer s) {
    }
}
