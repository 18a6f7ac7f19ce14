/*
 * Its single constant, kSDKType_None, is the only value of this type.
 */
package fendebex.framework.enumtype;

public enum EnumSDKType
{
	kSDKType_None
}
