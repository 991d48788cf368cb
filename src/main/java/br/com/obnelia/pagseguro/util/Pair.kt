package br.com.obnelia.pagseguro.util

/** Two values held together (the geolocation's latitude and longitude). */
data class Pair<out A, out B>(val first: A, val second: B)
