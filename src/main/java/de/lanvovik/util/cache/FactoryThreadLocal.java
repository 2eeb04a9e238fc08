/*
 * ThreadLocal whose first get on each thread returns the owning cache's create() result.
 */
package de.lanvovik.util.cache;

final class FactoryThreadLocal extends ThreadLocal {
    private SoftThreadCache factory;

    FactoryThreadLocal(SoftThreadCache factory) {
        this.factory = factory;
    }

    @Override
    public final Object initialValue() {
        return this.factory.create();
    }
}
