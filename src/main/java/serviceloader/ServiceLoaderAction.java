/*
 * Finds SLF4J service providers through a given class loader, wrapped as a PrivilegedAction so
 * AccessController.doPrivileged can run the lookup.
 */
package serviceloader;

import java.security.PrivilegedAction;
import java.util.ServiceLoader;

import org.slf4j.spi.SLF4JServiceProvider;

public final class ServiceLoaderAction implements PrivilegedAction {
    public final ClassLoader loader;

    public ServiceLoaderAction(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public final Object run() {
        ClassLoader classLoader = this.loader;
        // The returned ServiceLoader is lazy: providers are found only as it is iterated.
        return ServiceLoader.load(SLF4JServiceProvider.class, classLoader);
    }
}
