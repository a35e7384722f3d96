package app.contents;

import g.a.o;
import g.a.q;

import java.io.IOException;

public final class NamedContentsEmitter implements q<String> {
    public final ContentsLoader loader;
    public final String name;

    public NamedContentsEmitter(final ContentsLoader loader, final String name) {
        this.loader = loader;
        this.name = name;
    }

    /**
     * Passes the stored name to the loader, which falls back to EN.xml when that name's file is
     * missing.
     */
    @Override
    public final void a(final o<String> emitter) throws IOException {
        this.loader.emitNamedContents(name, emitter);
    }
}
