// Stand-in for an obfuscated Firebase components type (com.google.firebase.components.b_2): the
// container a component factory (c) builds from; the in-repo files only pass it on.
package com.google.firebase.components;

public interface b_2 {
}
