package com.fennofen.hiaccount.di

/**
 * Interface for marking an object "Injectable", on which field injection will be performed.
 */
interface Injectable
