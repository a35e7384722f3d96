/*
 * Holds one nullable address given at construction; the other constructor arguments are not kept.
 */
package app.device;

import androidx.annotation.Nullable;

public class AddressHolder {
    @Nullable
    public final String address;

    public AddressHolder(@Nullable String name, @Nullable String address, boolean canSave, boolean canEdit) {
        this.address = address;
    }
}
