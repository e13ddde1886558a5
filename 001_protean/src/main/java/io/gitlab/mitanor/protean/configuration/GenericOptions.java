/*
 * Pairs a supplier name with a free-form Props config, the shape the option classes here use for
 * pluggable components. Builder writes straight into one instance, and build() rejects a null
 * supplier by throwing.
 */
package io.gitlab.mitanor.protean.configuration;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class GenericOptions {

    private String supplier;

    private Props config = new Props();

    public static Builder builder() {
        return new Builder();
    }

    private void validate() {
        Objects.requireNonNull(supplier);
    }

    /**
     * Each builder holds a single instance and build() returns that same object, so config calls
     * made after build() still change the returned options.
     */
    public static class Builder {
        private final GenericOptions options;

        public Builder() {
            this.options = new GenericOptions();
        }

        public Builder supplier(final String supplier) {
            options.supplier = supplier;
            return this;
        }

        public Builder config(final String key, final Object value) {
            options.config.put(key, value);
            return this;
        }

        public Builder config(final Props config) {
            config.forEach(options.config::put);
            return this;
        }

        public GenericOptions build() {
            options.validate();
            return options;
        }

    }

}
