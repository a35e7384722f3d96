/*
 * Adapts ContentsLoader to RxJava's Single creation: each subscription calls emitContents, which
 * delivers the text of contents.xml, and a thrown IOException fails the Single.
 */
package app.contents;


import java.io.IOException;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Implementation of the SingleOnSubscribe RxJava interface for contents
 */
public final class ContentsEmitter implements SingleOnSubscribe<String> {
    public final ContentsLoader loader;

    public ContentsEmitter(final ContentsLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void subscribe(final SingleEmitter<String> emitter) throws IOException {
        this.loader.emitContents(emitter);
    }
}
