// Stand-in for the mobile-key cloud's Digital Key Service API (not served by any registry). The
// keys of this build are issued through the base API, so it has no calls.
package com.allatro.api.v1.dks

interface DigitalKeyService
