/*
 * Holds the scope for one resolution plus its parameters, built once from the provider or empty
 * when none is given.
 */
package app.di.instance

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.Koin

class InstanceContext(
	koin: Koin,
	val scope: Scope,
	private val parametersProvider: (() -> ParametersHolder)? = null,
) {
	val parameters: ParametersHolder = parametersProvider?.invoke() ?: emptyParametersHolder()
}
