package standin;

/**
 * The server side of one part of the app: registers its actions/paths with server.router(),
 * its menu entries with server.menu(), and keeps its own records (server.store() holds what all
 * parts share). Listed once in {@link Parts}.
 */
public interface Faces {
    void register(StandInServer server);
}
