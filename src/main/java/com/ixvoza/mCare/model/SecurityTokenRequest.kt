/*
 * An immutable request describing how a security token should be created. Every setting is
 * optional and defaults to null, and numeric limits such as maxGenerations are held as strings.
 */
package com.ixvoza.mCare.model

data class SecurityTokenRequest (
        val coolingOffPeriod: String? = null,
        val id: List<CreateTokenSecurityTokenId>? = null,
        val lifespan: CreateTokenLifespan? = null,
        val maxGenerations: String? = null,
        val maxVerifications: String? = null,
        val numOfCharacters: String? = null,
        val requestType: String? = null,
        val type: String? = null,
        val uri: String? = null
        ) {

    /**
     * This replaces the data class's generated toString. Note that it prints the label
     * CreateTokenSecurityToken instead of this class's name, and id and lifespan use their own
     * toString.
     */
    override fun toString(): String {
        return "CreateTokenSecurityToken(coolingOffPeriod=$coolingOffPeriod, id=$id, lifespan=$lifespan, " +
                "maxGenerations=$maxGenerations, maxVerifications=$maxVerifications, " +
                "numOfCharacters=$numOfCharacters, requestType=$requestType, type=$type, uri=$uri)"
    }
}
