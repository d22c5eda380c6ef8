package app.di.instance

import org.koin.core.definition.BeanDefinition
import org.koin.core.Koin

/**
 * Factory Instance
 */
class FactoryInstance<T>(
    koin: Koin,
    beanDefinition: BeanDefinition<T>
) : InstanceFactory<T>(koin, beanDefinition) {
  
  override fun release() {
    // No instance is kept, so the release callback receives null.
    val value = definition.callbacks.onClose
    value?.invoke(null)
  }
  /**
   * create a new instance on every call
   */
  override fun get(context: InstanceContext): T {
    // Never cached; every call builds a new value.
    return create(context)
  }
}
