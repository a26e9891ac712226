/*
 * Stand-in for the framework's AbstractMatcherEditor: glazedlists' own, with fireMatchAll/fireChanged for subclasses.
 */
package com.ralretia.matchers;

public abstract class AbstractMatcherEditor<E> extends ca.odell.glazedlists.matchers.AbstractMatcherEditor<E> {
}
