/*
 * Supplies the application ContentResolver, fetched from MyApplication's app context when the
 * object is constructed.
 */
package provider;

import android.content.ContentResolver;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class ContentResolverSource implements ContentSource {
    public ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
}
