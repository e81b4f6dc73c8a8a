/*
 * Empty Dagger module; it adds no bindings to any graph.
 */
package com.fennofen.hiaccount.di

import dagger.Module

@Suppress("unused")
@Module
abstract class FragmentBuildersModule {}
