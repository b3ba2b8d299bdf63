// Stand-in API server's handlers for the farms commands (see ApiServer).
package api;

class Farms {

    static void register(ApiServer s) {
    }
}
