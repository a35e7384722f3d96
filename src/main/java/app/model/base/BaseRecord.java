/*
 * Abstract base giving subclasses a public revision counter starting at 0.
 */
package app.model.base;

public abstract class BaseRecord
{
    public int				revision		= 0;
}
