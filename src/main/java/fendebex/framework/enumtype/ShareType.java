/*
 * No constants, though FendeBexShare.share takes it as its first argument.
 */
package fendebex.framework.enumtype;

public enum ShareType
{
}
