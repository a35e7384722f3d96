/*
 * A single shared map from names to presenters. findItem returns null for a name that was never
 * stored.
 */
package app.print.image;

import androidx.annotation.NonNull;

import app.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ItemRegistry {

    public static final ItemRegistry instance = new ItemRegistry();
    // maps names to item objects
    public final transient Map<String, BasePresenter> items = new HashMap<>();

    public BasePresenter findItem(@NonNull String itemName) {
        return items.get(itemName);
    }

}
