/*
 * Empty marker class naming the application's Hilt component tree; it holds no code.
 */
package com.miratra.mdm;

public final class MiraTraApplication_ComponentTreeDeps {
}
