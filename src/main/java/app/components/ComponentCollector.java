/*
 * Scans the components a registrar returns and builds a new list in the same order. Each named
 * component is replaced by a copy whose factory pushes that name onto TraceSection, runs the
 * original factory, then pops, so nested creations nest their trace sections; unnamed components
 * are passed through untouched.
 */
package app.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

// Wraps the factory of every named component so that its creation runs inside a trace section.
public class ComponentCollector implements ComponentRegistrarProcessor {

    private static Object runWithTrace(String traceName, Component component, ComponentContainer container) {
        TraceSection.push(traceName);
        try {
            var result = component.getFactory().create(container);
            return result;
        } finally {
            TraceSection.pop();
        }
    }

    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        var components = new ArrayList();

        for (var c : (List<Component>) (List) registrar.getComponents()) {
            // Captured in a local so the lambda below reads the name fixed at registration time.
            var traceName = c.getName();
            if (traceName != null) {
                var tc = c.withFactory(container -> runWithTrace(traceName, c, container));
                components.add(tc);
            } else {
                components.add(c);
            }
        }

        return components;
    }
}
