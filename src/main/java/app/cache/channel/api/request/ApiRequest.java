/*
 * Marker interface with no methods, shared by both request types.
 */
package app.cache.channel.api.request;

public interface ApiRequest {}
