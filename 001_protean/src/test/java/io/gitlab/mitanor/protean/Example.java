package io.gitlab.mitanor.protean;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.configuration.Configuration;
import io.gitlab.mitanor.protean.event.SimpleEvent;
import io.gitlab.mitanor.protean.event.State;
import io.gitlab.mitanor.protean.resources.ResourceLocator;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The README's example: a caller registers its resources, reads example.json and runs a few
 * payloads through the "orders" context, whose "check" stage waits for its "price" stage.
 */
public class Example {

    @SuppressWarnings("unchecked")
    public static ResourceLocator resources() {
        final ResourceLocator locator = new ResourceLocator();
        // With config: the price is the payload times the configured rate.
        locator.register("price", (Function<Config, Function<SimpleEvent, State>>) config -> event -> {
            event.setPayload(event.<Integer>getPayload() * config.<Integer>get("rate"));
            return State.SUCCESS;
        });
        // With contexts: adds the tax that the "tax" context gives, and fails a total over 100.
        locator.register("check", (Function<Map<String, Function<?, ?>>, Function<SimpleEvent, State>>) contexts -> event -> {
            final int price = event.getPayload();
            event.setPayload(price + ((Function<Integer, Integer>) contexts.get("tax")).apply(price));
            return event.<Integer>getPayload() > 100 ? State.FAILURE : State.SUCCESS;
        });
        // Plain: the tax is a tenth of the payload.
        locator.register("tax", (Supplier<Function<SimpleEvent, State>>) () -> event -> {
            event.setPayload(event.<Integer>getPayload() / 10);
            return State.SUCCESS;
        });
        locator.register("report", (Function<SimpleEvent, String>) event -> event.getState() + " " + event.getPayload());
        return locator;
    }

    public static void main(final String[] args) throws Exception {
        final ResourceLocator locator = resources();
        final Configuration configuration = new ObjectMapper().readValue(Example.class.getResource("/example.json"), Configuration.class);
        final Context<Integer, String> orders = configuration.getContext("orders", locator);
        for (int payload : new int[] {5, 12, 40}) {
            System.out.println(payload + " -> " + orders.getEndpoint().apply(payload));
        }
        orders.shutdown();
        configuration.getContext("tax", locator).shutdown();
    }
}
