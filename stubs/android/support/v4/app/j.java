// Stand-in for the support library's activity base under its obfuscated name
// (android.support.v4.app.j): a FragmentActivity and nothing more.
package android.support.v4.app;

public class j extends FragmentActivity {
}
