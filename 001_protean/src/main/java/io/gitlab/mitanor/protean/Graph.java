package io.gitlab.mitanor.protean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.ToString;

/**
 * The stages of a workflow, each after the stages that it depends on.
 */
@Getter
@ToString
public class Graph<E> {

    private final List<Node<E>> nodes = new ArrayList<>();

    /**
     * Stage name to the names of the stages it waits for.
     */
    private final Map<String, List<String>> dependencies;

    /**
     * Throws when a dependency names an unknown stage or the dependencies form a cycle.
     */
    public Graph(final Collection<Node<E>> nodes, final Map<String, List<String>> dependencies) {
        this.dependencies = dependencies;
        final Map<String, Node<E>> byName = new LinkedHashMap<>();
        nodes.forEach(node -> byName.put(node.getName(), node));
        final Set<String> visited = new HashSet<>();
        Stream.concat(byName.keySet().stream(), dependencies.keySet().stream())
                .forEach(name -> visit(name, byName, visited));
    }

    private void visit(final String name, final Map<String, Node<E>> byName, final Set<String> visited) {
        final Node<E> node = byName.get(name);
        if (node == null)
            throw new RuntimeException("unknown stage " + name + " in the dependencies !!");
        if (nodes.contains(node))
            return;
        if (!visited.add(name))
            throw new RuntimeException("stage " + name + " depends on itself !!");
        dependencies.getOrDefault(name, List.of()).forEach(dependency -> visit(dependency, byName, visited));
        nodes.add(node);
    }
}
