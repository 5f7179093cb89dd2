package de.vw.exam.client.utilities.util.util;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type as public API that other plug-ins and the pRunner rely on.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Api {
}
