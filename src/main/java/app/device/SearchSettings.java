/*
 * Groups the SNMP version, host, security level, hash and cipher algorithms and related strings
 * that DeviceFinder hands to each find operation it starts.
 */
package app.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.CipherAlgorithm;
import app.net.HashAlgorithm;
import app.net.SecurityLevel;
import app.net.SnmpVersion;

public class SearchSettings {
    @NonNull
    public SnmpVersion searchType;
    @Nullable
    public String host;
    @NonNull
    public SecurityLevel scope;
    @Nullable
    public String name;
    @NonNull
    public HashAlgorithm protocol;
    @Nullable
    public String label;
    @NonNull
    public CipherAlgorithm mode;
    @Nullable
    public String tag;

    /**
     * Stores each argument unchanged. The version goes into searchType, and scope, protocol and
     * mode take the security level, hash algorithm and cipher algorithm.
     */
    public SearchSettings(@NonNull SnmpVersion version, @Nullable String host, @Nullable String name, @NonNull SecurityLevel scope, @NonNull HashAlgorithm protocol, @Nullable String label, @NonNull CipherAlgorithm mode, @Nullable String tag) {
        this.searchType = version;
        this.host = host;
        this.name = name;
        this.scope = scope;
        this.protocol = protocol;
        this.label = label;
        this.mode = mode;
        this.tag = tag;
    }
}
