package app.ui;

/** The kind of server the app talks to, and the scheme it is reached with. */
public enum ServerType {
    LOCAL("http"),
    REMOTE("https");

    public final String scheme;

    ServerType(String scheme) {
        this.scheme = scheme;
    }
}
