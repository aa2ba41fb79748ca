/*
 * Immutable payload grouping communication, related party and security token, each optional and
 * null by default.
 */
package com.ixvoza.mCare.model

data class CreateToken(val communication: CreateTokenCommunication? = null,
                       val relatedParty: RelatedParty2? = null,
                       val securityToken: SecurityTokenRequest? = null)
