// Stand-in API server's handlers for the complaints commands (see ApiServer).
package api;

class Complaints {

    static void register(ApiServer s) {
    }
}
