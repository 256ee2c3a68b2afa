/*
 * Extends the shared nowapps App and hands it this package's BrandProvider.
 */
package au.com.solrotix.sanfl;

public class App extends au.com.solrotix.nowapps.App {

    @Override
    protected BrandProvider createBrandProvider() {
        return new BrandProvider();
    }
}
