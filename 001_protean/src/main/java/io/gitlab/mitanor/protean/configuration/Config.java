package io.gitlab.mitanor.protean.configuration;

/**
 * A copy of configured values, read in the type that the caller expects.
 */
public class Config extends Props {

    public Config(final Props props) {
        super(props);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final String key) {
        return (T) super.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(final String key, final T defaultValue) {
        return (T) super.getOrDefault(key, defaultValue);
    }

}
