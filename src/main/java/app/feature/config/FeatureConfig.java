package app.feature.config;

/**
 * Feature switches handed from the analytics core to each tracker's dispatcher.
 */
public final class FeatureConfig {
}
