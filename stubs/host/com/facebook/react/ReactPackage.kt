// Stand-in for React Native's ReactPackage: an autolinked package of native modules.
package com.facebook.react

interface ReactPackage
