/*
 * Inflates a fragment's view through a ViewBinding class's static inflate method, found by
 * reflection. The binding is kept only while the view exists.
 */
package com.alrofen.transit.shared.lib.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KClass

/**
 * Fragment whose view is inflated through [bindingClass]'s static inflate; [binding] is valid
 * from onCreateView to onDestroyView.
 */
abstract class BaseBindingFragment<VB : ViewBinding>(private val bindingClass: KClass<VB>) : Fragment() {

    private var _binding: VB? = null

    protected val binding: VB
        get() = _binding ?: throw IllegalStateException("Binding read outside the view's lifetime")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Looks up the static inflate(LayoutInflater, ViewGroup, boolean). This throws
        // NoSuchMethodException when the class has no such method.
        val inflate = bindingClass.java.getMethod(
            "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
        )
        // The receiver is null because inflate is static. attachToParent is false because the
        // fragment attaches the returned view itself.
        _binding = bindingClass.java.cast(inflate.invoke(null, inflater, container, false))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no views after onDestroyView; reading binding after this
        // throws.
        _binding = null
    }
}
