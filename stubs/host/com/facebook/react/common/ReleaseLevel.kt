// Stand-in for React Native's ReleaseLevel: the feature set a release enables.
package com.facebook.react.common

enum class ReleaseLevel {
  EXPERIMENTAL,
  CANARY,
  STABLE,
}
