/*
 * Matches input against each response's input with dots removed, scanning from startingListIndex
 * to the end and then wrapping round: in a list of 4 starting at 2 the order is 2, 3, 0, 1.
 * Failing that, it returns the first '*' entry, else null.
 */
package br.com.obnelia.pagseguro.libswitch.comm.mocks

/**
 * Get a Mocked Response from a given input
 * @param input The given input
 * @param startingListIndex Mocked responses between a command will be cycled. This number indicates from what index it will start.
 */
operator fun List<MockedBCResponse>.get(input: String, startingListIndex: Int = 0): MockedBCResponse? {
    for(n in startingListIndex until this.size)
        when {
            this[n].input.replace(".", "") == input -> return this[n]
        }
    if (startingListIndex in 1 until this.size)
        for(n in 0 until startingListIndex)
            when {
                this[n].input.replace(".", "") == input -> return this[n]
            }

    for(n in 0 until this.size)
        when {
            this[n].input == "*" -> return this[n]
        }
    return null
}
