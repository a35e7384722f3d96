/*
 * Declares no members; AppInfoCloudSettings implements it so it can be passed around as this type.
 */
package app.velvanex;

public interface AppInfoSource {
}
