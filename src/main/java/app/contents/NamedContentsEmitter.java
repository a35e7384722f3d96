/*
 * On each subscription, asks the loader to emit the text of the held name's XML, or of EN.xml as a
 * fallback; an IOException thrown there fails the Single.
 */
package app.contents;


import java.io.IOException;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class NamedContentsEmitter implements SingleOnSubscribe<String> {
    public final ContentsLoader loader;
    public final String name;

    public NamedContentsEmitter(final ContentsLoader loader, final String name) {
        this.loader = loader;
        this.name = name;
    }

    @Override
    public final void subscribe(final SingleEmitter<String> emitter) throws IOException {
        this.loader.emitNamedContents(name, emitter);
    }
}
