package com.google.inject.assistedinject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates any constructor that a {@link AssistedInject Factory} can bind an
 * instance to.
 */
@Deprecated
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface AssistedInject {}
