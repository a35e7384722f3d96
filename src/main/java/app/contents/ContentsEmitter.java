package app.contents;

import g.a.o;
import g.a.q;

import java.io.IOException;

/**
 * Implementation of `q` RxJava interface for contents
 */
public final class ContentsEmitter implements q<String> {
    public final ContentsLoader loader;

    public ContentsEmitter(final ContentsLoader loader) {
        this.loader = loader;
    }

    /**
     * Delegates to the loader, which reads contents.xml and passes its text to the emitter.
     */
    @Override
    public final void a(final o<String> emitter) throws IOException {
        this.loader.emitContents(emitter);
    }
}
