package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for DBFlow, which no registry serves. Marks a model class; the stand-in takes every
 * table from the generated _Table adapters, so this is only read by people.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Table {

    Class<?> database();

    ConflictAction insertConflict() default ConflictAction.NONE;
}
