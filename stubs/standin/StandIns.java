// Starts every stand-in server the app talks to (all on 127.0.0.1; host names via the project's hosts file).
package standin;

public final class StandIns {
    private StandIns() {
    }

    public static synchronized void start() {
        ApiServer.start();
        ServerList.start();
        FacebookGraph.start();
        BlobGameServer.start();
        SnakeServer.start();
        RoomLobbyServer.start();
        CustomServerStandIn.start();
    }
}
