/*
 * Declares no constants, so only null can have this type.
 */
package fendebex.framework.enumtype;

public enum AgentFuncType
{
}
