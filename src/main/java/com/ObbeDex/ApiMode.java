package com.ObbeDex;

/**
 * Each mode pairs secure or insecure with the regular or alternate API.
 */
enum ApiMode {
  SECURE_REGULAR_API,
  INSECURE_REGULAR_API,
  SECURE_ALTERNATE_API,
  INSECURE_ALTERNATE_API,
}
