package app.di.instance

import hg.ParametersHolder
import hg.emptyParametersHolder
import kg.Scope
import zf.Koin

class InstanceContext(
	koin: Koin,
	val scope: Scope,
	private val parametersProvider: (() -> ParametersHolder)? = null,
) {
	/**
	 * The provider runs once, here; with no provider an empty holder is used.
	 */
	val parameters: ParametersHolder = parametersProvider?.invoke() ?: emptyParametersHolder()
}
