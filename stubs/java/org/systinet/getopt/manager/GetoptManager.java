// Stand-in for Systinet's getopt library (org.systinet.getopt.manager).
package org.systinet.getopt.manager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the command line arguments in order and calls, by reflection, the
 * target's method registered for each option with the option's value.
 * Type 1: the value is optional, type 2: a value is required.
 */
public class GetoptManager {
    private final String program;
    private final String[] args;
    private final Object target;
    private final String errorHandler;
    private final List options = new ArrayList();

    public GetoptManager(String program, String[] args, Object target,
                         String errorHandler) {
        this.program = program;
        this.args = args;
        this.target = target;
        this.errorHandler = errorHandler;
    }

    public void addOption(String longName, int type, String method) {
        options.add(new Object[] {"--" + longName, new Integer(type), method});
    }

    public void addOption(char shortName, int type, String method) {
        options.add(new Object[] {"-" + shortName, new Integer(type), method});
    }

    /**
     * Processes all arguments; stops at the first error, after the error
     * handler is called.
     */
    public void process() {
        for (int i = 0; i < args.length; i++) {
            String name = args[i];
            String value = null;
            int eq = name.indexOf('=');

            if (name.startsWith("--") && eq > 0) {
                value = name.substring(eq + 1);
                name = name.substring(0, eq);
            }

            int index = find(name);

            if (index < 0) {
                error("unknown option " + name, -1, -1);
                return;
            }

            Object[] option = (Object[]) options.get(index);

            if (value == null && i + 1 < args.length
                    && !args[i + 1].startsWith("-")) {
                value = args[++i];
            }

            int shortOpt = name.startsWith("--") ? -1 : name.charAt(1);
            int longOpt = name.startsWith("--") ? index : -1;

            if (value == null && ((Integer) option[1]).intValue() == 2) {
                error("option " + name + " requires a value", shortOpt, longOpt);
                return;
            }

            try {
                target.getClass().getMethod((String) option[2], String.class)
                        .invoke(target, value);
            } catch (InvocationTargetException ex) {
                if (!(ex.getCause() instanceof RuntimeWrappedException)) {
                    throw new RuntimeException(ex.getCause());
                }
                error(ex.getCause().getMessage(), shortOpt, longOpt);
                return;
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    private int find(String name) {
        for (int i = 0; i < options.size(); i++) {
            if (((Object[]) options.get(i))[0].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void error(String message, int shortOpt, int longOpt) {
        System.err.println(program + ": " + message);
        try {
            target.getClass().getMethod(errorHandler, int.class, int.class)
                    .invoke(target, new Integer(shortOpt), new Integer(longOpt));
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }
}
