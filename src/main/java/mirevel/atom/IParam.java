/*
 * Describes one atom-function parameter: its name, whether it is required, and whether it is
 * array-typed.
 */
package mirevel.atom;

public interface IParam {
    public String getName();

    public boolean isRequired();

    public boolean isArrayParam();
}
