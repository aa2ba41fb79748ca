/*
 * Immutable pair of an optional related party and security token.
 */
package com.ixvoza.mCare.model

data class ValidateToken(val relatedParty: RelatedParty? = null,
                         val securityToken: ValidateTokenSecurityToken? = null)
