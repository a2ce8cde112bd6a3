// Stand-in for the WASP debug library (com.garnetor.debug), over java.util.logging.
package com.garnetor.debug;

import java.util.logging.Logger;

/**
 * Logging category.
 */
public class Category {
    private final Logger logger;

    private Category(Logger logger) {
        this.logger = logger;
    }

    public static Category getCategory(String name) {
        return new Category(Logger.getLogger(name));
    }

    public void info(String message) {
        logger.info(message);
    }
}
