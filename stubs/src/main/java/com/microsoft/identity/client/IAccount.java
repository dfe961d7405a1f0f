// Stand-in for the Microsoft Authentication Library (MSAL) for running under Robolectric:
// the signed-in account handle (callers only keep it, they read nothing from it).
package com.microsoft.identity.client;

public interface IAccount {
}
