/*
 * Caches one instance per definition: get creates it under a lock on first use and returns the
 * cached value afterwards, while release hands it to the onClose callback and clears it so the
 * next get creates anew.
 */
package app.di.instance

import org.koin.core.definition.BeanDefinition
import org.koin.core.Koin

class SingleInstance<T>(koin: Koin, beanDefinition: BeanDefinition<T>) : InstanceFactory<T>(koin, beanDefinition) {
	private var instance: T? = null
	
	override fun create(context: InstanceContext): T {
		return if (instance == null) {
			super.create(context)
		} else {
			instance ?: error(
			  "Single instance created couldn't return value"
			)
		}
	}

	override fun get(context: InstanceContext): T {
		synchronized(this) {
			if (!isCreated()) instance = create(context)
		}
	  return instance ?: throw IllegalStateException("Single instance created couldn't return value")
	}
	
	override fun release() {
		val value = definition.callbacks.onClose
		if (value != null) value(instance)
		instance = null
  }
	
	fun isCreated() = instance != null
	
}
