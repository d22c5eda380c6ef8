/*
 * Final class with no fields, methods or constructors besides the implicit one.
 */
package net.prilevel.app.entry;

public final class ExposedField {
}
